/*
 * A distinct subclass of Packet with no fields or methods of its own.
 */
package app.alert;

import app.ble.Packet;

/**
 * Adds nothing to Packet. id and payloadSize pass straight to its constructor.
 */
public class OutgoingPacket extends Packet {
   public OutgoingPacket(int id, int payloadSize) {
      super(id, payloadSize);
   }
}
