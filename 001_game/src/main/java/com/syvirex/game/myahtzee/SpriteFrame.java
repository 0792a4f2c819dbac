package com.syvirex.game.myahtzee;

/**
 * One named rectangle of the sprite sheet, as read by ImageMap.
 */
class SpriteFrame
{
    int x;
    int y;
    int width;
    int height;

    SpriteFrame(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
