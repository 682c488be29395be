/*
 * Turns the c() matrix of an image into an l result along one of two paths. When the hashtable has
 * no e.b key, a com.google.zxing.b.b.a_2 object runs on the matrix, its a() output goes to the
 * shared field b, and its b() points are kept. When the key is present, the private a method
 * samples a grid itself, and that grid goes to b with an empty point array. The returned g then
 * fills the result's b(), a(), and optional m.c and m.d entries.
 */
package com.google.zxing.b;

import com.google.zxing.a.b_2;
import com.google.zxing.a.g;
import com.google.zxing.b.a.d;
import com.google.zxing.c_2;
import com.google.zxing.d_2;
import com.google.zxing.e;
import com.google.zxing.f;
import com.google.zxing.i;
import com.google.zxing.j;
import com.google.zxing.l;
import com.google.zxing.m;
import com.google.zxing.n;

import java.util.Hashtable;

public final class a_2 implements j {

    /**
     * Shared zero-length array used as the points on the sampled path, so that path never yields
     * null points.
     */
    private static final n[] a = new n[0];
    /**
     * One instance is reused by every call to a, on both paths.
     */
    private final d b = new d();

    @Override // com.google.zxing.j
    public l a(c_2 image, Hashtable hashtable) throws d_2, f, i {
        g decoderResult;
        com.google.zxing.a.i detectorResult;
        n[] points;
        // A null hashtable counts as having no key, so the detector path is the default.
        if (hashtable == null || !hashtable.containsKey(e.b)) {
            detectorResult = new com.google.zxing.b.b.a_2(image.c()).a();
            decoderResult = this.b.a(detectorResult.a());
            points = detectorResult.b();
        } else {
            decoderResult = this.b.a(a(image.c()));
            points = a;
        }
        l result = new l(decoderResult.b(), decoderResult.a(), points, com.google.zxing.a_2.b);
        // c() and d() are optional: each m entry is added only when it is non-null, and d() is
        // stored as its toString().
        if (decoderResult.c() != null) {
            result.a(m.c, decoderResult.c());
        }
        if (decoderResult.d() != null) {
            result.a(m.d, decoderResult.d().toString());
        }
        return result;
    }

    @Override // com.google.zxing.j
    public void a() {
    }

    // Samples a pure (unrotated, borderless) code straight from the matrix
    private static b_2 a(b_2 image) throws i {
        int height = image.c();
        int width = image.b();
        int min = Math.min(height, width);
        int[] topLeft = image.a();
        if (topLeft == null) {
            throw i.a();
        }
        int x = topLeft[0];
        int y = topLeft[1];
        // Walks right along row y from the top-left set cell while cells stay set, and the run
        // length becomes the module size. For example, topLeft (10,10) with set cells up to x=13
        // stops at x=14, giving moduleSize 4. Reaching min means no unset cell was found before
        // the shorter side ran out.
        while (x < min && y < min && image.a(x, y)) {
            x++;
        }
        if (x == min) {
            throw i.a();
        }
        int moduleSize = x - topLeft[0];
        int right = width - 1;
        // Scans row y leftward from the right edge for the last set cell, and the increment below
        // makes right exclusive.
        while (right >= 0 && !image.a(right, y)) {
            right--;
        }
        if (right < 0) {
            throw i.a();
        }
        right++;
        // The span past the first run must be a whole number of modules. For example, x=14,
        // right=98 and moduleSize 4 give 84/4=21, so the dimension is 23.
        if ((right - x) % moduleSize != 0) {
            throw i.a();
        }
        int dimension = ((right - x) / moduleSize) + 2;
        // Moves half a module back from x and half a module down from y, so samples land on module
        // centres. With the numbers above, left=12 and top=12, the middle of the first 10..13
        // module.
        int left = x - (moduleSize >> 1);
        int top = y + moduleSize - (moduleSize >> 1);
        // Rejects the grid when the last row or column sample would fall outside the image.
        if (((dimension - 1) * moduleSize) + left >= width || ((dimension - 1) * moduleSize) + top >= height) {
            throw i.a();
        }
        b_2 bits = new b_2(dimension);
        for (int row = 0; row < dimension; row++) {
            int sampleY = top + (row * moduleSize);
            for (int column = 0; column < dimension; column++) {
                if (image.a((column * moduleSize) + left, sampleY)) {
                    bits.b(column, row);
                }
            }
        }
        return bits;
    }
}
