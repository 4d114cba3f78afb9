package com.obdetia.feature.dashboard
