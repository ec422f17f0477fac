package com.common.framework.datasource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Around a method annotated with ChooseDataSource, selects its value for DynamicDataSource and
 * afterwards restores what the caller had, clearing it at the outermost call.
 */
@Aspect
public class ChooseDataSourceAspect {

    @Around("@annotation(chooseDataSource)")
    public Object choose(ProceedingJoinPoint joinPoint, ChooseDataSource chooseDataSource) throws Throwable {
        // Restoring the saved value instead of clearing keeps an enclosing annotated method's
        // choice after a nested call returns. A null saved value clears the holder.
        DynamicDataSourceGlobal previous = DynamicDataSource.getDataSource();
        DynamicDataSource.setDataSource(chooseDataSource.value());
        try {
            return joinPoint.proceed();
        } finally {
            DynamicDataSource.setDataSource(previous);
        }
    }
}
