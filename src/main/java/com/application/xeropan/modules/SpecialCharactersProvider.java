package com.application.xeropan.modules;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letters of a learned language that a plain keyboard lacks, offered as buttons next to typing
 * tests. English needs none.
 */
@EBean
public class SpecialCharactersProvider {

    /**
     * A new list each call, in lower case; an unknown code gives an empty list.
     */
    public List<Character> getByLearnedLanguageCode(String learnedLanguageCode) {
        switch (learnedLanguageCode) {
            case "de":
                return new ArrayList<>(Arrays.asList('ä', 'ö', 'ü', 'ß'));
            case "es":
                return new ArrayList<>(Arrays.asList('á', 'é', 'í', 'ó', 'ú', 'ü', 'ñ', '¿', '¡'));
            case "fr":
                return new ArrayList<>(Arrays.asList('à', 'â', 'æ', 'ç', 'é', 'è', 'ê', 'ë', 'î', 'ï', 'ô', 'œ', 'ù', 'û', 'ü', 'ÿ'));
            default:
                return new ArrayList<>();
        }
    }
}
