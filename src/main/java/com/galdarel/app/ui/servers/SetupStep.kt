package com.galdarel.app.ui.servers

/** One labelled step of server setup and whether it succeeded. */
data class SetupStep(val title: String, val detail: String, val ok: Boolean)
