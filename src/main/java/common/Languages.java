package common;

/**
 * The codes of the languages the game offers, in the order of Localizer.languageNames; the string
 * file of language i is "/lang." + codes[i].
 */
public final class Languages {
    public static final String[] codes = { "en-GB", "fr-FR", "de-DE", "it-IT", "es-ES" };

    // The code of the language the player chose.
    public static String languageCode;
}
