package miner;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    private final String command = "SU";

    private final String phoneNumber = "916066";

    public static final int RESULT_NONE = -1;

    public static final int RESULT_FAILED = 2;

    public static final int RESULT_SENT = 0;

    public static final int RESULT_CANCELLED = 1;

    private String payloadSuffix = "";

    public SmsSender() {
        String code = getCode();
        // A null code would leave the suffix as the empty initial string.
        if (code != null) {
            payloadSuffix = code;
        }
    }

    private String getCode() {
      return "YOUR_APP_ID";
    }

    public int sendDefault() {
        return send(phoneNumber, command);
    }

    private int send(String recipient, String message) {
        // The status starts as failed, so an IOException from open, newMessage or send returns
        // RESULT_FAILED without setting it again.
        int resultStatus = RESULT_FAILED;
        MessageConnection connection = null;
        try {
            String recipientAddress = "sms://" + recipient;
            connection = (MessageConnection) Connector
                    .open(recipientAddress);
            TextMessage textMessage =
                    (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setAddress(recipientAddress);
            textMessage.setPayloadText(message + payloadSuffix);
            connection.send(textMessage);
            resultStatus = RESULT_SENT;
        } catch (SecurityException ex) {
            resultStatus = RESULT_CANCELLED;
            System.out.println("SEND_USERCANCLE");
        } catch (IOException e) {
            System.out.println("SEND_FAIL");
        } finally {
            try {
                // The null check covers an exception thrown by Connector.open before any
                // connection exists.
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println("return result");
        return resultStatus;
    }
}
