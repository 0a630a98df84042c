/*
 * Checks Localization.translate against the bundled lang file: a known key gives its text with the
 * arguments formatted in, a missing key gives the key itself, and a value with more placeholders
 * than arguments comes back unformatted.
 */
package com.oblavio.photochat.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LocalizationTest {
    @Test
    void keysComeFromTheBundledLangFileWithTheirArguments() {
        assertEquals("Photo upload failed", Localization.translate("log.upload.error"));
        assertEquals("Sending chunk 2/3 of photo x", Localization.translate("log.upload.sending_chunk", 2, 3, "x"));
    }

    @Test
    void aMissingKeyIsReturnedAsItIsAndAValueWhoseArgumentsDoNotFitIsNotFormatted() {
        assertEquals("no.such.key", Localization.translate("no.such.key", 1));
        assertEquals("Receiving photo %s from %s in %s chunks", Localization.translate("log.server.receiving_started", "x"));
    }
}
