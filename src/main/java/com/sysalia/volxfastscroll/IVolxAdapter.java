/*
 * Lets an adapter hand out its current items as a list of plain objects.
 */
package com.sysalia.volxfastscroll;

import java.util.List;

public interface IVolxAdapter {
    List<Object> getList();
}
