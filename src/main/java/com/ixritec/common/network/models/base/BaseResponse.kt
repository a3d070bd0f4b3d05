package com.ixritec.common.network.models.base

/**
 * The later game DTOs name the same server answer under this package.
 */
typealias BaseResponse = me.ralronex.common.network.models.base.BaseResponse
