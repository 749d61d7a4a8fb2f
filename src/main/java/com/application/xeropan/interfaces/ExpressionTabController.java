/*
 * One method that hands an ExpressionHeaderInfoDTO to updateTabBar.
 */
package com.application.xeropan.interfaces;

import com.application.xeropan.models.dto.ExpressionHeaderInfoDTO;

public interface ExpressionTabController {
    void updateTabBar(ExpressionHeaderInfoDTO expressionHeaderInfo);
}
