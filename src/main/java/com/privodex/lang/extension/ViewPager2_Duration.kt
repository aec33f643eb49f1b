/*
 * Moves a ViewPager2 to a target page over a set time by faking a drag. The whole pixel distance
 * is computed first, then a ValueAnimator runs from 0 to it, and each frame passes only the change
 * since the last frame to fakeDragBy. The fake drag is ended when the animation ends or is
 * cancelled.
 */
package com.privodex.lang.extension

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.viewpager2.widget.ViewPager2

/**
 * 지정한 시간 동안 가짜 드래그로 ViewPager2 를 item 페이지까지 이동시키는 함수
 */
fun ViewPager2.setCurrentItemWithDuration(item: Int,
                                          duration: Long,
                                          interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
                                          pagePxWidth: Int = width) {
    // One page width per page to move, e.g. width 1080, currentItem 1, item 3 gives 2160 px;
    // moving back gives a negative distance.
    val pxToDrag : Int = pagePxWidth * (item - currentItem)
    var previousValue = 0
    // If a fake drag cannot begin, nothing moves and no animator is created.
    if (!beginFakeDrag()) return

    ValueAnimator.ofInt(0, pxToDrag).apply {
        setDuration(duration)
        setInterpolator(interpolator)
        addUpdateListener {
            val currentValue = it.animatedValue as Int
            // fakeDragBy takes offsets, not positions, so animated values 0, 300, 700 give steps
            // of 300 and 400; the sign is flipped so a positive distance drags toward later pages.
            val currentPxToDrag = (currentValue - previousValue).toFloat()
            fakeDragBy(-currentPxToDrag)
            previousValue = currentValue
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) { endFakeDrag() }
            // Cancelling also ends the fake drag, so the pager does not stay in fake-drag mode.
            override fun onAnimationCancel(animation: Animator) {  endFakeDrag() }
            override fun onAnimationStart(animation: Animator) { }
            override fun onAnimationRepeat(animation: Animator) { }

        })
        start()
    }
}
