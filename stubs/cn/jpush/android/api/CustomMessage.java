// Stand-in for the push service SDK's CustomMessage: no content; the stand-in never delivers pushes.
package cn.jpush.android.api;

public class CustomMessage {
}
