/*
 * A data node's name, address and transfer port, one entry of NodeListRspDto's nodesData.
 */
package com.velrator.file.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An FTS data node.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Node {
    private String name;
    private String ip;
    private int ftpServPort;
}
