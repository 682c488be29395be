package card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stand-in for the card's contactless link (a device, not rebuilt): the ISO-DEP of a tag tapped on
 * the phone reaches the card stand-in held there (registered in robolectric.properties).
 */
@Implements(IsoDep.class)
public class CardIsoDepShadow extends ShadowIsoDep {

    /** The card held to the phone, or null when it is taken away. */
    public static volatile BankCard held;

    /**
     * Answers even when connect() was never called, unlike Android's IsoDep, which throws
     * IllegalStateException until the tag is connected.
     */
    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws java.io.IOException {
        BankCard card = held;
        if (card == null) {
            throw new TagLostException("no card at the phone");
        }
        return card.answer(data);
    }

    /** Holds the card to the phone: the tag (with ISO-DEP) that Android hands to the foreground activity. */
    public static Tag tap(BankCard card) {
        held = card;
        return Tag.createMockTag(card.number.getBytes(), new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 1L);
    }
}
