/*
 * Exercises the channel list view model on the stub playlist: search, category and favourites
 * filters, every sort option, clearing filters and the view mode. Each assertion reads one
 * snapshot of filteredChannels through shown().
 */
package com.renvetia.tv.ui

import com.renvetia.tv.LocalHttpServer
import com.renvetia.tv.ui.channels.ChannelListViewModel
import com.renvetia.tv.ui.channels.FilterOption
import com.renvetia.tv.ui.channels.SortOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Job 3, on the stub playlist. */
@OptIn(ExperimentalCoroutinesApi::class)
class ChannelListViewModelTest {
    private val server = LocalHttpServer()
    private lateinit var viewModel: ChannelListViewModel

    private fun shown() = runBlocking { viewModel.filteredChannels.first().map { it.name } }

    @Before
    fun setUp() = runBlocking {
        // Replaces the Main dispatcher with an unconfined test dispatcher, so work the view model
        // starts on Main runs on the test thread without an Android looper.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        System.setProperty("playlist.urls", server.serveStubPlaylist())
        viewModel = ChannelListViewModel()
        viewModel.loadChannelsWithFallback()
        // Waits for the emission holding all four channels, so no test sees the list before
        // loading ends.
        viewModel.filteredChannels.first { it.size == 4 }
        // Makes the method return Unit, because JUnit 4 needs a void @Before method and
        // runBlocking would otherwise return the list.
        Unit
    }

    @After
    fun tearDown() {
        Dispatchers.resetMain()
        System.clearProperty("playlist.urls")
        server.close()
    }

    @Test
    fun searchAndCategoryFilter() {
        // "sports" also brings up Cricket Live, so the search matches more than the name;
        // "WorldNews", with no space, still finds World News.
        viewModel.updateSearchQuery("sports")
        assertEquals(listOf("Sports One", "Cricket Live"), shown())
        viewModel.updateSearchQuery("WorldNews")
        assertEquals(listOf("World News"), shown())
        viewModel.updateSearchQuery("")
        viewModel.selectCategory("news")
        assertEquals(listOf("News 24", "World News"), shown())
        // Unlike the repository's categories, this list has no "All" entry.
        assertEquals(listOf("News", "Sports"), runBlocking { viewModel.categories.first() })
    }

    @Test
    fun favouritesFilterAndToggle() = runBlocking {
        viewModel.toggleChannelFavorite(viewModel.filteredChannels.first()[3])
        viewModel.setFilterOption(FilterOption.FAVORITES)
        assertEquals(listOf("Cricket Live"), shown())
        // Switching to category filtering leaves the favourites flag set; toggling the favourites
        // filter then flips between ALL and FAVORITES.
        viewModel.setFilterOption(FilterOption.BY_CATEGORY)
        assertTrue(viewModel.showFavoritesOnly.value)
        viewModel.toggleFavoritesFilter()
        assertEquals(FilterOption.ALL, viewModel.filterOption.value)
        assertEquals(4, shown().size)
        viewModel.toggleFavoritesFilter()
        assertEquals(FilterOption.FAVORITES, viewModel.filterOption.value)
        assertEquals(listOf("Cricket Live"), shown())
    }

    @Test
    fun everySortOptionAndClearFilters() = runBlocking {
        val byName = listOf("Cricket Live", "News 24", "Sports One", "World News")
        viewModel.setSortOption(SortOption.NAME_ASC)
        assertEquals(byName, shown())
        viewModel.setSortOption(SortOption.NAME_DESC)
        assertEquals(byName.reversed(), shown())
        viewModel.setSortOption(SortOption.CATEGORY)
        // CATEGORY puts News before Sports and keeps the original order inside each group, so
        // index 2 is Sports One.
        assertEquals(listOf("News 24", "World News", "Sports One", "Cricket Live"), shown())
        viewModel.onChannelSelected(viewModel.filteredChannels.first()[2])
        viewModel.setSortOption(SortOption.RECENTLY_WATCHED)
        assertEquals("Sports One", shown().first())
        assertEquals(1, viewModel.filteredChannels.first().first().watchCount)
        viewModel.toggleChannelFavorite(viewModel.filteredChannels.first().first { it.name == "World News" })
        viewModel.setSortOption(SortOption.FAVORITES_FIRST)
        // World News, the only favourite marked in this test, leads; the rest follow in name
        // order.
        assertEquals(listOf("World News", "Cricket Live", "News 24", "Sports One"), shown())

        viewModel.updateSearchQuery("news")
        viewModel.selectCategory("News")
        viewModel.setFilterOption(FilterOption.FAVORITES)
        // clearFilters resets the query, category, favourites filter and sort at once.
        viewModel.clearFilters()
        assertEquals(listOf("News 24", "World News", "Sports One", "Cricket Live"), shown())
        assertEquals(SortOption.ORIGINAL_ORDER, viewModel.sortOption.value)
        assertFalse(viewModel.showFavoritesOnly.value)
        // One toggle turns grid view off, so the list starts in grid mode.
        viewModel.toggleViewMode()
        assertFalse(viewModel.isGridView.value)
    }
}
