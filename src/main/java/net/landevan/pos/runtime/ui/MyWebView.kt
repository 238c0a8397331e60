package net.landevan.pos.runtime.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.webkit.WebView
import net.landevan.pos.common.interfaces.IPosWebView

/**
 * The app's WebView (layouts activity_main and customerdisplay_main). reload,
 * removeJavascriptInterface and destroy come from WebView; screenshot draws the view into a bitmap,
 * or gives null while the view has no size.
 */
class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs), IPosWebView {

    override val screenshot: Bitmap?
        get() {
            if (width <= 0 || height <= 0)
                return null
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            return bitmap
        }
}
