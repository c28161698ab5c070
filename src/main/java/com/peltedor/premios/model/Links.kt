/*
 * Key and link are fixed, while open, hide and linkList can change.
 */
package com.peltedor.premios.model

data class Links(
    val key: String,
    val link: String,
    var open: Boolean,
    var hide: Boolean,
    var linkList: List<String>
)
