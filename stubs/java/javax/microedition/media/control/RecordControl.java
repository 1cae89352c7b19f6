/*
 * Stand-in for the JSR-135 (MMAPI) type javax.microedition.media.control.RecordControl, which MicroEmulator
 * does not ship. Only the members the program calls; same names and exceptions as the specification.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
