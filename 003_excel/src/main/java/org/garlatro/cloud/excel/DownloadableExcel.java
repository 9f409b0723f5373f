package org.garlatro.cloud.excel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 可下载的excel：文件名、行类型与数据，由 ExcelWebEnhance 写出.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DownloadableExcel<T> {
    private String name;
    private Class<T> type;
    private List<T> list;
}
