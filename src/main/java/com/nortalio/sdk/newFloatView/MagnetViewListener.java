/*
 * Receives taps from performClick and the view that FloatingView.remove() takes off screen.
 */
package com.nortalio.sdk.newFloatView;

/**
 * 浮標的事件：點擊（沒有拖動的一次觸摸）與從畫面移除。
 */
public interface MagnetViewListener {

    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
