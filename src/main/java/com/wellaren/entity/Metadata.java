/*
 * Gson fills these fields by their names, so the JSON keys must match them exactly, capitals
 * included, as with PrimaryBgColor.
 */
package com.wellaren.entity;

import com.wellaren.entity.forum.ForumModule;

import java.util.List;

/**
 * The app's metadata, read from assets/metadata.json: its theme and its forum modules.
 */
public final class Metadata
{
    public Theme theme;
    public List<ForumModule> modules;

    /**
     * PrimaryBgColor "DARK" picks the dark layouts; ActionBarBgColor is "#RRGGBB".
     */
    public static final class Theme
    {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
