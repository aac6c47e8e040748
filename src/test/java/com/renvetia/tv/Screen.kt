package com.renvetia.tv

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.renvetia.tv.host.AppHost

/** What the app's Compose windows show, read from their semantics, and taps on it. */
object Screen {
    private fun composeViews(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

    fun nodes(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews
        .flatMap { composeViews(it) }
        .flatMap { it.semanticsOwner.unmergedRootSemanticsNode.tree() }

    fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    fun texts() = nodes().mapNotNull { it.text() }

    fun node(text: String) = nodes().first { it.text() == text }

    private fun SemanticsNode.withAction(): SemanticsNode =
        if (SemanticsActions.OnClick in config) this else parent?.withAction() ?: error("Nothing to tap")

    fun tap(text: String) = tap(node(text))

    fun tap(node: SemanticsNode) {
        node.withAction().config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.settle()
    }

    /** The first node after the one showing [text] that has [action], as a switch or slider beside its label. */
    fun <T> after(text: String, action: androidx.compose.ui.semantics.SemanticsPropertyKey<T>): SemanticsNode {
        val all = nodes()
        return all.drop(all.indexOfFirst { it.text() == text }).first { action in it.config }
    }

    fun isSelected(text: String) = node(text).withAction().config.getOrNull(SemanticsProperties.Selected) == true
}
