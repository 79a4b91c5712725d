// Stand-in for the bp framework: the XML file an XmlManagerService keeps its items in.
package bp.xml.annotation.x;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlManagerConfiguration {
	// Spring资源地址（classpath:…、file:…），可含占位符
	String path();

	String idField();

	String rootName();

	boolean autoGenerateId();
}
