/*
 * Stand-in for ML Kit language identification (com.google.mlkit:language-id), which no registry
 * here serves. It hands out a LanguageIdentifier that does the work with the served
 * language-detector package.
 */
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {
    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
