package com.galsatix.chess.google.free;

/**
 * Data of resources in project
 */
public class Resource
{
    //drawable
    public static final int IntroImg = 0;
    public static final int menufonImg = 1;	//graphic used by game menu
    public static final int titleImg = 2;     //title
    public static final int fontImg = 3;     //numbers used to draw time and points
    public static final int elementsimg = 4;  //collection elements
    public static final int interfaceimg = 5; //background, menu frames, etc
    public static final int polew = 6;

    public static final int fontRaw = 0;      //properties of numbers located on fontImg


    /**
     * The constants above are positions in this array, so its order must match them; IntroImg 0
     * gives img0 and interfaceimg 5 gives interf.
     */
    public static int[] images = new int[]{
            R.drawable.img0, //images
            R.drawable.menu_bg,
            R.drawable.logo,
            R.drawable.numbers,
            R.drawable.elements,
            R.drawable.interf,
            R.drawable.gs,
            R.drawable.polka,
            R.drawable.ios,
    };

    /**
     * Snd passes its ID straight into this array, so reordering entries changes which sample every
     * caller plays.
     */
    public static int[] sounds = new int[]{
            R.raw.slide, //sounds
            R.raw.ding,
            R.raw.warning,
            R.raw.getpardon,
            R.raw.click,
            R.raw.clickback
    };


    public static int[] rows = new int[]{
            R.raw.fontimg,
            R.raw.menu_bg
    };

    public static int RES_STRINGS = R.raw.eng;

    //about text
    public static final int IDS_ABOUT_TEXT = 5;


    //numbers
    public static int FONT_WIDTH = 917;                     //width of fontImg

    //collection elements & square
    public static int SPRITES_DAT = R.raw.titles;  //properties of sprites located on the sprite images
    /**
     * These two fill Sprites.SPRITES_IMAGES, where a record's collection number picks one:
     * collection 0 uses 4 and collection 1 uses 5.
     */
    public static int SPRITES_FIRST = 4;
    public static int COL_ELEMENTS = 5;
}
