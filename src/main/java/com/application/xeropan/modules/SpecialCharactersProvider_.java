/*
 * Creates a new SpecialCharactersProvider on each getInstance_ call and keeps the given context.
 * Its lists depend only on the language code passed in, so nothing else needs setting up.
 */
package com.application.xeropan.modules;

import android.content.Context;

/**
 * Subclass of SpecialCharactersProvider built by the generated views. Each getInstance_ call
 * builds a new instance.
 */
public final class SpecialCharactersProvider_
    extends SpecialCharactersProvider
{
    private Context context_;
    private Object rootFragment_;

    private SpecialCharactersProvider_(Context context) {
        context_ = context;
    }

    private SpecialCharactersProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SpecialCharactersProvider_ getInstance_(Context context) {
        return new SpecialCharactersProvider_(context);
    }

    public static SpecialCharactersProvider_ getInstance_(Context context, Object rootFragment) {
        return new SpecialCharactersProvider_(context, rootFragment);
    }

}
