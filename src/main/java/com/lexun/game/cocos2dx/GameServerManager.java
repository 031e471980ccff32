package com.lexun.game.cocos2dx;

/** State shared with the game's Lua side. */
public class GameServerManager {
    /** Lua function id that gets the path of a taken or picked photo; 0 while none is set. */
    public static int mPickPhotoCallBack = 0;
}
