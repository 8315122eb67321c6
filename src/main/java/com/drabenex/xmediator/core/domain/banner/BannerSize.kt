/*
 * Fixed banner sizes as width and height pairs: 320x50, 728x90 and 300x250.
 */
package com.drabenex.xmediator.core.domain.banner

enum class BannerSize(val width: Int, val height: Int) {
    Phone(320, 50),
    Tablet(728, 90),
    Mrec(300, 250),
}
