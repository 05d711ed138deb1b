/*
 * Writes each RTP payload as one key-frame sample to a single audio track, timing it by its RTP
 * timestamp relative to a base timestamp. createTracks must run before consume, which asserts that
 * the output is set. onReceivingFirstPacket or seek sets the base timestamp, and seek also sets
 * the start time. A sequence-number gap is only logged; the packet is still written.
 */
package rtp;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.ParsableByteArray;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.rtsp.RtpPacket;
import com.google.android.exoplayer2.source.rtsp.RtpPayloadFormat;

import com.google.android.exoplayer2.extractor.ExtractorOutput;

public final class RtpPcmReader implements RtpPayloadReader {

  public final RtpPayloadFormat payloadFormat;

  public int previousSequenceNumber;
  public long firstTimestamp;
  public long startTimeUs;
  public TrackOutput output;

  public RtpPcmReader(RtpPayloadFormat payloadFormat) {
    this.payloadFormat = payloadFormat;
    firstTimestamp = C.TIME_UNSET;
    startTimeUs = 0;
    // -1 marks that no packet has been consumed yet, so the first consume skips the sequence
    // check.
    previousSequenceNumber = -1;
  }

  @Override
  public void seek(long nextRtpTimestamp, long timeUs) {
    firstTimestamp = nextRtpTimestamp;
    startTimeUs = timeUs;
  }

  @Override
  public void onReceivingFirstPacket(long timestamp, int sequenceNumber) {
    firstTimestamp = timestamp;
  }

  @Override
  public void consume(
      ParsableByteArray data, long timestamp, int sequenceNumber, boolean rtpMarker) {
    Assertions.checkNotNull(output);
    if (previousSequenceNumber != -1) {
      int expectedSequenceNumber = RtpPacket.getNextSequenceNumber(previousSequenceNumber);
      if (sequenceNumber != expectedSequenceNumber) {
        Log.w(
            "RtpPcmReader",
            Util.formatInvariant(
                "Received RTP packet with unexpected sequence number. Expected: %d; received: %d.",
                expectedSequenceNumber, sequenceNumber));
      }
    }
    // Example: with clockRate 8000, startTimeUs 0 and a timestamp 1600 ticks past firstTimestamp,
    // the sample time is 1600 * 1000000 / 8000 = 200000 us.
    long timeUs =
        RtpTimestampUtil.toSampleTimeUs(
            startTimeUs, timestamp, firstTimestamp, payloadFormat.clockRate);
    // The whole remaining payload becomes one sample, so the metadata size must equal the byte
    // count just written.
    int bytesToWrite = data.bytesLeft();
    output.sampleData(data, bytesToWrite);
    output.sampleMetadata(timeUs, C.BUFFER_FLAG_KEY_FRAME, bytesToWrite, 0, null);
    previousSequenceNumber = sequenceNumber;
  }

  @Override
  public void createTracks(ExtractorOutput extractorOutput, int trackId) {
    TrackOutput output = extractorOutput.track(trackId, C.TRACK_TYPE_AUDIO);
    this.output = output;
    output.format(payloadFormat.format);
  }
}
