/*
 * One tab: string id, URL, title, order position and an age-gate ad flag.
 */
package com.renviro.app.data

data class TabEntity(
    val id: String,
    val url: String,
    val title: String,
    val orderIndex: Int,
    val isAgeGateAd: Boolean,
)
