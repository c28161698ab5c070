/*
 * Four read-only strings; price is text, not a number.
 */
package com.peltedor.premios.model

data class Reward(
    val img: String,
    val title: String,
    val desc: String,
    val price: String
)
