/*
 * Declares the steps an RTP payload reader goes through: create the tracks, note the first
 * packet's timestamp, consume payloads, and apply seeks. RtpPcmReader needs createTracks before
 * consume.
 */
package rtp;

import com.google.android.exoplayer2.util.ParsableByteArray;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.extractor.ExtractorOutput;

public interface RtpPayloadReader {
  void createTracks(ExtractorOutput output, int trackId);

  void onReceivingFirstPacket(long timestamp, int sequenceNumber);

  void consume(ParsableByteArray data, long timestamp, int sequenceNumber, boolean rtpMarker)
      throws ParserException;

  void seek(long nextRtpTimestamp, long timeUs);
}
