// Stand-in for the push service SDK's JPushMessage: no content; the stand-in never delivers pushes.
package cn.jpush.android.api;

public class JPushMessage {
}
