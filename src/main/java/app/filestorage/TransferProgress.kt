package app.filestorage

class TransferProgress(val contentRange: String?, val data: ByteArray?) {

    // The range is in the form start-end/totalSize, so the
    // percentage is computed as end/totalSize

    fun percent(): Int {
        contentRange?.apply {
            if (contentRange.isEmpty() || contentRange.contains("NaN"))
                return 0

            val discreteContent = contentRange.split("-", "/")

            if (discreteContent.size >= 3) {
                // A non-numeric end or total throws NumberFormatException, and a total of zero
                // divides to Infinity, which toInt clamps to Int.MAX_VALUE before the cap.
                val end = discreteContent[1].toInt()
                val totalSize = discreteContent[2].toInt()

                // For "bytes 0-499/1000" the split gives "500" as end... end 499 of 1000 gives 49;
                // the cap keeps it at 100 when end exceeds totalSize.
                return ((end.toDouble() / totalSize) * 100).toInt().coerceAtMost(100)
            }
        }
        return 0
    }
}
