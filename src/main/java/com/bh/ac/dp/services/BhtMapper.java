package com.bh.ac.dp.services;

import com.bh.ac.dp.models.LabelEventModel;
import com.bh.ac.dp.models.dto.LabelEventDTO;

/**
 * Service for converting models to DTO objects
 */
public interface BhtMapper {

    LabelEventDTO convertLabelModelToDto(LabelEventModel labelEventModel);
}
