/*
 * Carries an IntentSender, an optional Intent and two integers across a Parcel. writeToParcel
 * writes the four fields in a fixed order, and CREATOR reads them back in exactly that order. Any
 * field added or reordered must change both sides together, or later reads pick up the wrong
 * bytes.
 */
package app.intent

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("BanParcelableUsage")
class PendingActionParcel(val sender: IntentSender, val intent: Intent?, val x: Int, val y: Int) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sender, flags)
        dest.writeParcelable(intent, flags)
        dest.writeInt(x)
        dest.writeInt(y)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PendingActionParcel> {
            override fun createFromParcel(inParcel: Parcel): PendingActionParcel {
                // The sender is required: if the parcel held null here, the non-null assertion
                // throws.
                val sender: IntentSender = inParcel.readParcelable(IntentSender::class.java.classLoader)!!
                // A null intent round-trips as null, so callers must handle its absence.
                val intent: Intent? = inParcel.readParcelable(Intent::class.java.classLoader)
                val x: Int = inParcel.readInt()
                val y: Int = inParcel.readInt()
                return PendingActionParcel(sender, intent, x, y)
            }

            override fun newArray(size: Int): Array<PendingActionParcel?> = arrayOfNulls(size)
        }
    }
}
