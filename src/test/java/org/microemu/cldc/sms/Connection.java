package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only sms protocol for the host, found by MicroEmulator's Connector under this name. Until a
 * test sets accept it answers as the host without one does (no such protocol); then it takes the
 * message, so a test can show what a sent payment does.
 */
public class Connection implements ClosedConnection {
  public static boolean accept;
  public static String sent;

  public javax.microedition.io.Connection open(String name) throws IOException {
    if (!accept) {
      throw new ConnectionNotFoundException(name);
    }
    return new MessageConnection() {
      public Message newMessage(String type) {
        return new TextMessage() {
          String address;

          public void setAddress(String address) {
            this.address = address;
          }

          public void setPayloadText(String text) {
            sent = address + " " + text;
          }
        };
      }

      public void send(Message message) {
      }

      public void close() {
      }
    };
  }
}
