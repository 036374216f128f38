package com.galsatix.chess.google.free;

/**
 * Each sprite is seven shorts in data: a collection index, x and y offsets taken from the draw
 * position, width, height, then the sprite's x and y in its collection image.
 */
final class Sprites {
    final static int FIELD_COLLECTION_NUMBER = 0;
    final static int FIELD_HOTX = 1;
    final static int FIELD_HOTY = 2;
    final static int FIELD_WIDTH = 3;
    final static int FIELD_HEIGHT = 4;
    final static int FIELD_COLLECTION_OFFSETX = 5;
    final static int FIELD_COLLECTION_OFFSETY = 6;
    /**
     * Sprite id n starts at data[n * 7]; id 3 covers data[21] to data[27].
     */
    final static int RECORD_SIZE = 7;

    final static int HOTX = 128;
    final static int HOTY = 256;

    static short[][] allData;
    static short[] data;
    static int count;
    static int collectionsCount;

    final static int SPRITES_IMAGES[] = new int[]{
            Resource.SPRITES_FIRST,
            Resource.COL_ELEMENTS
    };

    static boolean needLoad(){
        return data == null;
    }

    /**
     * Only the first array of the resource is used for drawing; any others stay in allData.
     */
    static void load() {
        allData = Tools.createShortArraysFromResource(Resource.SPRITES_DAT);
        data = allData[0];
    }

    static void draw(int id, int x, int y) {
        id *= RECORD_SIZE;
        int c = data[id++];

        x -= data[id++]; //Offset X
        y -= data[id++]; //Offset Y

        int w = data[id++];
        int h = data[id++];
        int sx = data[id++]; //x in the collection image
        int sy = data[id++]; //y in the collection image

        CApp.drawImage(SPRITES_IMAGES[c], x, y, sx, sy, w, h);
    }

    /**
     * Skips the two offsets and stretches the sprite into the w by h box whose corner is x, y.
     */
    static void drawInto(int id, int x, int y, int w, int h) {
        id *= RECORD_SIZE;
        int c = data[id++];

        id += 2;
        int ww = data[id++];
        int hh = data[id++];
        int sx = data[id++]; //x in the collection image
        int sy = data[id++]; //y in the collection image

        CApp.drawImage(SPRITES_IMAGES[c], x, y, w, h, sx, sy, ww, hh);
    }


    /**
     * Width and x offset keep the sign of koef, while height and y offset use its absolute value,
     * so a negative koef changes only the horizontal values.
     */
    static void draw(int id, float x, float y, float koef) {
        id *= RECORD_SIZE;
        int c = data[id++];


        x -= data[id++] * koef; //Offset X
        float kkf = koef > 0 ? koef : -koef;
        y -= data[id++] * kkf; //Offset Y

        int w = data[id++];
        int h = data[id++];
        int sx = data[id++]; //x in the collection image
        int sy = data[id++]; //y in the collection image

        CApp.drawImage(SPRITES_IMAGES[c], x, y, w * koef, h * kkf, sx, sy, w, h);
    }

    static void draw(int id, float x, float y, float scale, float angle) {
        id *= RECORD_SIZE;
        int c = data[id++];

        float dx = x - data[id++] * scale; //Offset X
        float dy = y - data[id++] * scale; //Offset Y

        int w = data[id++];
        int h = data[id++];
        short sx = data[id++]; //x in the collection image
        short sy = data[id++]; //y in the collection image

        // rotation pivot is the requested (x, y) point
        CApp.drawImage(SPRITES_IMAGES[c], dx, dy, w * scale, h * scale, sx, sy, w, h, angle, x, y);

    }


    /**
     * Offsets are applied unscaled, and then the sprite is stretched to dw by dh.
     */
    static void draw(int id, int dx, int dy, int dw, int dh) {
        int pos = id * RECORD_SIZE;
        int c = data[pos++];

        int x = dx - data[pos++]; //Offset X
        int y = dy - data[pos++]; //Offset Y

        int w = data[pos++];
        int h = data[pos++];
        int sx = data[pos++]; //x in the collection image
        int sy = data[pos++]; //y in the collection image

        CApp.drawImage(SPRITES_IMAGES[c], x, y, dw, dh, sx, sy, w, h);
    }

    /**
     * alignType bits are 2 right, 0x10 horizontal center, 8 bottom and 0x20 vertical center. Right
     * wins over center and bottom over center; with no bits set the sprite is left- and
     * top-aligned.
     */
    static void draw(int id, int dx, int dy, int alignType) {
        int pos = id * RECORD_SIZE;
        int c = data[pos++];

        short ox = data[pos++]; //Offset X
        short oy = data[pos++]; //Offset Y
        short w = data[pos++];
        short h = data[pos++];
        short sx = data[pos++]; //x in the collection image
        short sy = data[pos++]; //y in the collection image

        int x = dx - ox;
        int y = dy - oy;

        if ((alignType & 2) != 0) { //right
            x -= w;
        } else if ((alignType & 0x10) != 0) { //horizontal center
            // Integer halving rounds down, so a width of 15 moves x by 7.
            x -= w / 2;
        }

        if ((alignType & 8) != 0) { //bottom
            y -= h;
        } else if ((alignType & 0x20) != 0) { //vertical center
            y -= h / 2;
        }
        CApp.drawImage(SPRITES_IMAGES[c], x, y, sx, sy, w, h);
    }

    /**
     * Fields 3 and 4 hold width and height.
     */
    static int getWidth(int id) {
        return data[id * RECORD_SIZE + FIELD_WIDTH];
    }

    static int getHeight(int id) {
        return data[id * RECORD_SIZE + FIELD_HEIGHT];
    }
}
