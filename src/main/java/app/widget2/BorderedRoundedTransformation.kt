/*
 * Glide bitmap transformation that clips an image to a rounded rectangle and can stroke a coloured
 * border around it. transform ignores the pool and target size and delegates to drawRoundedBorder.
 * drawRoundedBorder paints a white rounded shape onto a new ARGB_8888 bitmap, composites the
 * source into it with SRC_IN, then draws the outline only when the border colour is not fully
 * transparent.
 */
package app.widget2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import layout.LayoutUtils
import qe.Border as BorderConfig
import java.security.MessageDigest

class BorderedRoundedTransformation(val mask:BorderConfig?, val radius:Float) : BitmapTransformation() {
    private fun drawRoundedBorder(bitmap: Bitmap, borderConfig: BorderConfig?, radius:Float): Bitmap {
        val output: Bitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        // The corner radius and the border width are both the config value multiplied by radius;
        // for example, config radius 4.0 and radius 2.5 give 10px corners. A null config or value
        // yields 0, which gives square corners.
        val corners = (borderConfig?.radius?:0.0)*radius
        val borderWidth = (borderConfig?.width?:0.0)* radius
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL

        canvas.drawARGB(0, 0, 0, 0)
        // The white fill serves only as a mask: its alpha decides which source pixels the SRC_IN
        // draw keeps.
        canvas.drawRoundRect(rectF, corners.toFloat(), corners.toFloat(), paint)

        // Keep only the bitmap pixels that fall inside the rounded shape
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, rect, rect, paint)

        // A missing config or colour falls back to TRANSPARENT, which makes the alpha check below
        // skip the border.
        val borderColor = borderConfig?.color?.let { LayoutUtils.getColor(it) }?:Color.TRANSPARENT
        paint.setColor(borderColor)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth.toFloat()
        // The stroke is centred on the rect edge, so roughly half of the border width lies outside
        // the bitmap and is cut off.
        if (Color.alpha(borderColor) != 0) {
            canvas.drawRoundRect(rectF, corners.toFloat(), corners.toFloat(), paint)
        }

        return output
    }
    override fun transform(
        pool: BitmapPool,
        bitmap: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The output has the source bitmap's size; outWidth, outHeight and the pool are not used.
        return drawRoundedBorder(bitmap,mask,radius)

    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }
}
