/*
 * Plain fields with no checks; any of them may be null.
 */
package com.tendcloud.tenddata.game;

/**
 * A received push message as the app sees it, with the content as text.
 */
final class PushData {
    String messageId;
    String sendId;
    String appId;
    String content;
}
