/*
 * Matches nodes by IP and FTP service port rather than by object identity, so the same endpoint
 * held in different lists counts once.
 */
package com.velrator.file.helper;

import com.velrator.file.common.model.Node;

import java.util.List;

public class NodeHelper4Api
{
    public static boolean contains(List<Node> nodeList, Node node)
    {
        for (Node n : nodeList)
        {
            if (equals(n, node))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Two nulls, or the same reference twice, are equal; a node with a null IP equals only itself.
     */
    public static boolean equals(Node node1, Node node2)
    {
        if (node1 == node2)
        {
            return true;
        }
        if (node1 != null && node2 != null)
        {
            String ip = node1.getIp();
            int ftpServPort = node1.getFtpServPort();
            return ftpServPort == node2.getFtpServPort()
                    && (ip != null && ip.equals(node2.getIp()));
        }
        return false;
    }
}
