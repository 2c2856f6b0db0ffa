package com.solrorix.dc.coco;

import com.drarezo.http.result.Result;

/**
 * The answer of getCalendarSortInfo: the usual envelope around one day's Coco items.
 */
public class CocoResult extends Result<CocoData> {
}
