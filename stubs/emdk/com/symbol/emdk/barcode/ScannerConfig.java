/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): a scanner's settings, kept as set.
 */
package com.symbol.emdk.barcode;

public class ScannerConfig {
    public static class Decoder {
        public boolean enabled;
    }

    public static class DecoderParams {
        public Decoder ean8 = new Decoder();
        public Decoder ean13 = new Decoder();
        public Decoder code39 = new Decoder();
        public Decoder code93 = new Decoder();
        public Decoder code128 = new Decoder();
        public Decoder i2of5 = new Decoder();
        public Decoder msi = new Decoder();
        public Decoder aztec = new Decoder();
        public Decoder codaBar = new Decoder();
        public Decoder gs1Databar = new Decoder();
        public Decoder qrCode = new Decoder();
        public Decoder dataMatrix = new Decoder();
    }

    public DecoderParams decoderParams = new DecoderParams();
}
