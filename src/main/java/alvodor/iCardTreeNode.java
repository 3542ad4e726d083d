package alvodor;

/**
 * User object of a row in the port attribute tree; zero-based, a port above 16 (0xFF) marks a
 * station row.
 */
public class iCardTreeNode {
    public int station;
    public int port;

    public iCardTreeNode(int station, int port) {
        this.station = station;
        this.port = port;
    }
}
