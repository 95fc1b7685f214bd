/*
 * Holds four StreamChunk flags; Lombok generates the accessors and a constructor taking all four
 * in field order.
 */
package com.velrator.file.common.chunk;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The flags a StreamChunk carries.
 */
@Data
@AllArgsConstructor
public class ChunkConfig {
    private boolean lastChunk;
    private boolean end;
    private boolean compress;
    private boolean scrt;
}
