package alvodor;

/**
 * One entry of the device's user list.
 */
public class CUserInfo {
    public int a;       // user id, 255 for "All Users"
    public String b;    // name as the device sends it, ending in CRLF
    public int c;       // level

    public CUserInfo(int a, String b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
