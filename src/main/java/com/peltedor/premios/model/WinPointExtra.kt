/*
 * The adapter picks the icon by type, opens link and stores key.
 */
package com.peltedor.premios.model

data class WinPointExtra(
    val type: String,
    val link: String,
    val key: String
)
