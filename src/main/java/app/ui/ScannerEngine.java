/*
 * Lists the available scanner engines; MLKIT is the only constant.
 */
package app.ui;

public enum ScannerEngine {
    MLKIT
}
