/*
 * Wraps one MIDI player built from the bundled sound resource, and the canvas drives it through
 * its public methods. The constructor creates the player, play starts it looping forever, stop
 * halts it only while it is playing, and close releases it.
 */
package miner;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class BackgroundMusic {
    DataInputStream stream;

    Player player;

    boolean playing = false;

    public BackgroundMusic() {
        DataInputStream stream =
                new DataInputStream(getClass().getResourceAsStream("/res/sound.mid"));
        try {
            // If creation fails, player stays null; play and close then hit an exception that
            // their catch blocks absorb, while stop checks for null first.
            this.player = Manager.createPlayer(stream, "audio/midi");
        } catch (MediaException e) {
            System.out.println("\u52a0\u8f7d\u58f0\u97f3\u6587\u4ef6\u5931\u8d25");
            e.printStackTrace();
        } catch (IOException e) {

        }
    }

    public void close() {
        try {
            this.player.close();
        } catch (Exception exception) {
            System.out.println("close all of player  error");
        }
    }

    public void play() {
        try {
            // A loop count of -1 repeats the sequence indefinitely until stop or close is called.
            this.player.setLoopCount(-1);
            this.player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            // Only a STARTED player is stopped, so a null, prefetched or already stopped player is
            // left untouched.
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
        } catch (Exception e) {
            System.out.println("stop all of player  error");
        }
    }
}
