/*
 * File name, row class and rows of one spreadsheet download returned by a controller.
 */
package org.garlatro.cloud.excel;

import java.util.List;

import lombok.*;

/**
 * 可下载的excel.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DownloadableExcel<T> {
    private String name;
    private Class<T> type;
    private List<T> list;
}
