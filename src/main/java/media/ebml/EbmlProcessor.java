/*
 * Callback contract for parsed EBML elements: getElementType classifies an ID, start and end calls
 * bracket master elements, and the integer, float, string and binary calls deliver leaf values,
 * with binaryElement handed the input to read its own bytes.
 */
package media.ebml;

import java.io.IOException;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public interface EbmlProcessor {
    void binaryElement(int id, int contentPosition, ExtractorInput input) throws IOException;

    void endMasterElement(int id) throws ParserException;

    void floatElement(int id, double value) throws ParserException;

    int getElementType(int id);

    void integerElement(int id, long value) throws ParserException;

    boolean isLevel1Element(int id);

    void startMasterElement(int id, long contentPosition, long contentSize) throws ParserException;

    void stringElement(int id, String value) throws ParserException;
}
