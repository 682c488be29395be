/*
 * A single-method string callback; SubmitClickListener passes it the encrypted PIN hex.
 */
package com.telmelio.keypad;

public interface Transformer {
    String transform(String s);
}
