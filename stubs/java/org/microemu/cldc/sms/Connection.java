/*
 * STAND-IN for the SMS network: not a real WMA connection. MicroEmulator's Connector looks an
 * "sms://" address up as org.microemu.cldc.sms.Connection; this class goes ahead of the one in
 * microemu-jsr-120 on the class path. A sent TextMessage is recorded (stubs.DeviceLog), not sent.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

import stubs.DeviceLog;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String messageAddress) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(messageAddress);
        return message;
    }

    public int numberOfSegments(Message message) {
        // Always 1; WMA counts the segments the payload needs.
        return 1;
    }

    public Message receive() {
        // Throws at once; WMA blocks until a message arrives.
        throw new SecurityException("the SMS stand-in receives nothing");
    }

    public void send(Message message) {
        DeviceLog.record("SMS " + message.getAddress() + " " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String payload;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
