// Stand-in for the bp framework: items kept in an XML file, one child element of the root per item, one element per field.
package bp.xml.service.manager;

import bp.pub.util.PubUtil;
import bp.xml.annotation.x.XmlManagerConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlManagerService<T> {
	@Autowired
	private Environment environment;

	@Autowired
	private ResourceLoader resourceLoader;

	@SuppressWarnings("unchecked")
	private final Class<T> itemClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

	private final XmlManagerConfiguration configuration = getClass().getAnnotation(XmlManagerConfiguration.class);

	private File file;

	private List<T> items;

	public synchronized T getOneById(String id) {
		return items().stream().filter(item -> Objects.equals(value(item, configuration.idField()), id)).findFirst().orElse(null);
	}

	public synchronized List<T> getListByAttr(String field, Object value) {
		return items().stream().filter(item -> Objects.equals(value(item, field), value)).toList();
	}

	// 按ID替换或新增，并写回整个文件
	@SneakyThrows
	public synchronized void saveOne(T item) {
		Field idField = field(configuration.idField());
		if (PubUtil.isEmpty(idField.get(item)) && configuration.autoGenerateId()) idField.set(item, UUID.randomUUID().toString());
		List<T> list = items();
		int index = 0;
		while (index < list.size() && !Objects.equals(idField.get(list.get(index)), idField.get(item))) index++;
		if (index < list.size()) list.set(index, item);
		else list.add(item);
		write();
	}

	@SneakyThrows
	private List<T> items() {
		if (items != null) return items;
		file = resourceLoader.getResource(environment.resolvePlaceholders(configuration.path())).getFile();
		List<T> loaded = new ArrayList<>();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element element)) continue;
			T item = itemClass.getDeclaredConstructor().newInstance();
			for (Field field : PubUtil.fields(itemClass)) {
				NodeList values = element.getElementsByTagName(field.getName());
				String text = values.getLength() == 0 ? "" : values.item(0).getTextContent().trim();
				if (!text.isEmpty()) field.set(item, PubUtil.convert(text, field.getType()));
			}
			loaded.add(item);
		}
		return items = loaded;
	}

	@SneakyThrows
	private void write() {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.setXmlStandalone(true);
		Element root = (Element) document.appendChild(document.createElement(configuration.rootName()));
		for (T item : items) {
			Element element = (Element) root.appendChild(document.createElement(itemClass.getSimpleName()));
			for (Field field : PubUtil.fields(itemClass)) {
				if (field.get(item) == null) continue;
				String text = field.get(item).toString();
				Node value = text.matches("(?s).*[<>&].*") ? document.createCDATASection(text) : document.createTextNode(text);
				element.appendChild(document.createElement(field.getName())).appendChild(value);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		transformer.transform(new DOMSource(document), new StreamResult(file));
	}

	@SneakyThrows
	private Object value(T item, String name) {
		return field(name).get(item);
	}

	private Field field(String name) {
		return PubUtil.fields(itemClass).stream().filter(field -> field.getName().equals(name)).findFirst().orElseThrow();
	}
}
