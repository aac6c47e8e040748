/*
 * Exposes a channel list screen's state as flows and turns user actions into updates of that state
 * or into repository calls. Each UI setting lives in a private MutableStateFlow with a read-only
 * view. filteredChannels combines the repository's channel list with those settings and recomputes
 * whenever any of them emits. Search, category and favorites filters run first, then one sort.
 * Repository work is launched in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.renvetia.tv.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.data.repository.ChannelRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ChannelListViewModel : ViewModel() {

    /**
     * The repository is created here rather than injected; its channels flow feeds both
     * filteredChannels and categories.
     */
    private val channelRepository = ChannelRepository()

    // UI State
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _isGridView = MutableStateFlow(true)
    val isGridView: StateFlow<Boolean> = _isGridView.asStateFlow()

    private val _selectedCategory = MutableStateFlow<String?>(null)
    val selectedCategory: StateFlow<String?> = _selectedCategory.asStateFlow()

    private val _sortOption = MutableStateFlow(SortOption.ORIGINAL_ORDER)
    val sortOption: StateFlow<SortOption> = _sortOption.asStateFlow()

    private val _filterOption = MutableStateFlow(FilterOption.ALL)
    val filterOption: StateFlow<FilterOption> = _filterOption.asStateFlow()

    private val _showFavoritesOnly = MutableStateFlow(false)
    val showFavoritesOnly: StateFlow<Boolean> = _showFavoritesOnly.asStateFlow()

    // Filtered and sorted channels based on search query, category, and options
    val filteredChannels: Flow<List<Channel>> = combine(
        channelRepository.channels,
        _searchQuery,
        _selectedCategory,
        _sortOption,
        _filterOption,
        _showFavoritesOnly
    ) { values ->
        @Suppress("UNCHECKED_CAST")
        val channels = values[0] as List<Channel>
        // Six flows use combine's array overload, so each value is read by index and cast; the
        // indexes must follow the order of the flows listed above.
        val query = values[1] as String
        val category = values[2] as String?
        val sortOption = values[3] as SortOption
        val filterOption = values[4] as FilterOption
        val showFavoritesOnly = values[5] as Boolean

        // Apply search filter
        var filteredChannels = if (query.isBlank()) {
            channels
        } else {
            // A channel passes if the query is a case-insensitive substring of its name, category
            // or displayName; a whitespace-only query counts as blank and keeps every channel.
            channels.filter { channel ->
                channel.name.contains(query, ignoreCase = true) ||
                channel.category.contains(query, ignoreCase = true) ||
                channel.displayName.contains(query, ignoreCase = true)
            }
        }

        // Apply category filter
        filteredChannels = if (category == null) {
            filteredChannels
        } else {
            // Matching ignores case, so a selected "news" keeps channels in "News".
            filteredChannels.filter { channel ->
                channel.category.equals(category, ignoreCase = true)
            }
        }

        // Apply favorites filter
        filteredChannels = if (showFavoritesOnly || filterOption == FilterOption.FAVORITES) {
            // Either flag alone is enough; setFilterOption and toggleFavoritesFilter try to keep
            // them in step.
            filteredChannels.filter { it.isFavorite }
        } else {
            filteredChannels
        }

        // Apply sorting
        filteredChannels = when (sortOption) {
            SortOption.ORIGINAL_ORDER -> filteredChannels
            // Lowercasing makes the order case-insensitive, and the stable sort keeps repository
            // order for equal names.
            SortOption.NAME_ASC -> filteredChannels.sortedBy { it.displayName.lowercase() }
            SortOption.NAME_DESC -> filteredChannels.sortedByDescending { it.displayName.lowercase() }
            SortOption.CATEGORY -> filteredChannels.sortedBy { it.category }
            // The largest lastWatched value comes first.
            SortOption.RECENTLY_WATCHED -> filteredChannels.sortedByDescending { it.lastWatched }
            // Favorites sort before non-favorites, and each group is ordered by lowercased
            // displayName.
            SortOption.FAVORITES_FIRST -> filteredChannels.sortedWith(
                compareByDescending<Channel> { it.isFavorite }
                    .thenBy { it.displayName.lowercase() }
            )
        }

        filteredChannels
    }

    // All available categories
    val categories: Flow<List<String>> = combine(
        channelRepository.channels
    ) { channels ->
        channels[0].map { it.category }.distinct().sorted()
    }

    // Repository states
    val isLoading: Flow<Boolean> = channelRepository.isLoading
    /**
     * Loading and error state are passed straight through from the repository.
     */
    val error: Flow<String?> = channelRepository.error

    // UI Action Functions
    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun toggleViewMode() {
        _isGridView.value = !_isGridView.value
    }

    fun selectCategory(category: String?) {
        _selectedCategory.value = category
    }

    fun setSortOption(option: SortOption) {
        _sortOption.value = option
    }

    /**
     * FAVORITES switches the favorites flag on and ALL switches it off; any other option leaves
     * the flag unchanged.
     */
    fun setFilterOption(option: FilterOption) {
        _filterOption.value = option
        if (option == FilterOption.FAVORITES) {
            _showFavoritesOnly.value = true
        } else if (option == FilterOption.ALL) {
            _showFavoritesOnly.value = false
        }
    }

    /**
     * After the flip, the filter option is overwritten with FAVORITES or ALL, which replaces any
     * other option that was set.
     */
    fun toggleFavoritesFilter() {
        _showFavoritesOnly.value = !_showFavoritesOnly.value
        updateFavoritesFilter()
    }

    private fun updateFavoritesFilter() {
        if (_showFavoritesOnly.value) {
            _filterOption.value = FilterOption.FAVORITES
        } else {
            _filterOption.value = FilterOption.ALL
        }
    }

    /**
     * Every setting except the grid or list view mode goes back to its initial value. Each
     * assignment emits on its own, so filteredChannels may recompute several times.
     */
    fun clearFilters() {
        _searchQuery.value = ""
        _selectedCategory.value = null
        _showFavoritesOnly.value = false
        _filterOption.value = FilterOption.ALL
        _sortOption.value = SortOption.ORIGINAL_ORDER
    }

    // Repository Action Functions
    fun loadSampleChannels() {
        // All repository calls below run in viewModelScope and return at once without waiting for
        // the call to finish.
        viewModelScope.launch {
            channelRepository.loadSampleChannels()
        }
    }

    fun loadChannelsFromUrl(url: String) {
        viewModelScope.launch {
            channelRepository.loadChannelsFromUrl(url)
        }
    }

    fun toggleChannelFavorite(channel: Channel) {
        viewModelScope.launch {
            // The new state is the inverse of isFavorite on the Channel object passed in.
            channelRepository.updateChannelFavorite(channel.id, !channel.isFavorite)
        }
    }

    fun onChannelSelected(channel: Channel) {
        viewModelScope.launch {
            channelRepository.updateChannelWatchInfo(channel.id)
        }
    }

    fun loadChannelsWithFallback() {
        viewModelScope.launch {
            channelRepository.loadChannelsWithFallback()
        }
    }

    // Function to refresh channels
    fun refreshChannels() {
        // A refresh performs the same load as loadChannelsWithFallback.
        loadChannelsWithFallback()
    }
}
