/*
 * Single-activity host whose layout supplies every screen the app shows.
 */
package com.peltedor.premios

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity(R.layout.activity_main)
