package com.common.framework.pagination;

import lombok.Getter;

/**
 * Page number (from 1) and page size handed to mapping statements as "pager"; offset is the
 * number of rows before the page, for LIMIT #{pager.pageSize} OFFSET #{pager.offset}.
 */
@Getter
public class Pager {

    private final int pageNo;

    private final int pageSize;

    public Pager(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getOffset() {
        // Example: pageNo 2 with pageSize 2 gives offset 2, so the page holds the third and fourth
        // rows.
        return (pageNo - 1) * pageSize;
    }
}
