package com.common.framework.pagination;

import lombok.Getter;
import lombok.Setter;

/**
 * Page number (from 1) and page size handed to mapping statements as "pager"; offset is the
 * number of rows before the page, for LIMIT #{pager.pageSize} OFFSET #{pager.offset}.
 */
public class Pager {

    @Getter
    @Setter
    private int pageNo = 1;

    @Getter
    @Setter
    private int pageSize = 10;

    public Pager() {
    }

    public Pager(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getOffset() {
        return (pageNo - 1) * pageSize;
    }
}
